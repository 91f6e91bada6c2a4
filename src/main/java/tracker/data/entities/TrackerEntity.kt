/*
 * Holds one location fix with an upload date. Fields with defaults may be left out of input, but
 * all others are required.
 */
package tracker.data.entities

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class TrackerEntity(
    val id: Long =0,
		val userId:String?=null,
		val tripId:String?=null,
		val lat:Double,
		val lng:Double,
		val time:Long,
		val speed:Int,
		val altitude:Int,
		val xAcc:Int,
		val yAcc:Int?=null,
		val transport:String?=null,
		val uploadDate: LocalDate
)
