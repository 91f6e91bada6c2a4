/*
 * Shows the profile section's trips in a RecyclerView, fed by the account view model that the
 * enclosing AccountFragment owns. onCreateView builds a ProfileController, gives its listeners to
 * a TripAdapter, and keeps the adapter in step with the view model's cursor and account state. The
 * view model's id comes from the "arg_id" argument that newInstance stores.
 */
package accountsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.map.AccountMapViewModel
import app.trip.list.TripAdapter
import app.ui.binding.RecyclerFrameBinding
import com.zenvalio.features.account.AccountFragment
import com.zenvalio.features.account.AccountNavArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The profile section of the profile's bottom sheet: the traveller's header, trips and footer,
 * whose taps [ProfileController] handles. It shares the account view model of the enclosing
 * AccountFragment and follows its state and trips cursor.
 */
class ProfileFragment : Fragment() {

    private val accountFragment: AccountFragment by lazy { findAccountFragment() }

    /**
     * Because the owner is the AccountFragment, every fragment asking with that owner gets one
     * instance; a missing "arg_id" makes the !! throw.
     */
    private val viewModel: AccountMapViewModel by viewModel(
        ownerProducer = { accountFragment },
        parameters = { parametersOf(requireArguments().getString("arg_id")!!) }
    )

    private lateinit var binding: RecyclerFrameBinding
    private lateinit var adapter: TripAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerFrameBinding.inflate(inflater, container, false)
        // The layout manager and trip count go in as lambdas because adapter is assigned only
        // below; calling the count lambda before then throws, since adapter is lateinit.
        val controller = ProfileController(
            this,
            binding,
            viewModel,
            accountFragment.storage,
            accountFragment.coreUtil,
            accountFragment.navigator,
            { binding.recyclerView.layoutManager },
            { adapter.getTripCount() },
        )
        adapter = TripAdapter(
            viewLifecycleOwner.lifecycleScope,
            controller.actionListener,
            controller.refreshListener,
            controller.tripListener,
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // Tied to viewLifecycleOwner, these observers end with the view, so a rebuilt view adds
        // fresh ones without doubling.
        viewModel.cursorLiveData.observe(viewLifecycleOwner) { cursor -> adapter.swapCursor(cursor) }
        viewModel.accountStateLiveData.observe(viewLifecycleOwner) { state -> adapter.setViewState(state) }
        return binding.root
    }

    /**
     * Walks up the parent chain to the nearest AccountFragment; with none, the cast of null
     * throws.
     */
    private fun findAccountFragment(): AccountFragment {
        var parent = parentFragment
        while (parent != null && parent !is AccountFragment) {
            parent = parent.parentFragment
        }
        return parent as AccountFragment
    }

    companion object {
        /** "arg_id" is the key the view model parameters read back. */
        fun newInstance(navArgs: AccountNavArgs) = ProfileFragment().apply {
            arguments = Bundle().apply {
                putString("arg_id", navArgs.navArg)
            }
        }
    }
}
