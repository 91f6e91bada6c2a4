/*
 * Holds the footprint the share sheet works on as LiveData; the sheet sets it from its arguments
 * in onCreate and reads it back on every access.
 */
package app.sharefootprint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvalio.core.datamodel.Footprint

class ShareFootprintViewModel : ViewModel() {
        private val footprintData = MutableLiveData<Footprint>()

        fun getFootprintData(): LiveData<Footprint> {
            return footprintData
        }

        fun setFootprint(footprint: Footprint) {
            footprintData.value = footprint
        }
    }
