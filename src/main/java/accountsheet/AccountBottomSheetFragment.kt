/*
 * Keeps a bottom sheet's drag position in sync with a view model it shares with the nearest
 * enclosing AccountFragment, and shows a child section chosen by the selected tab. Slide and state
 * callbacks copy the offset and state into the view model's profile state. Two observers of that
 * state react to each change: one replaces the child section when its tag no longer matches the
 * tab, the other moves the sheet to the stored state. After the first layout pass, the
 * half-expanded ratio is worked out from the view height, and the settled offset is published
 * once. The "arg_id" argument feeds both the view model parameters and each child's navigation
 * arguments.
 */
package accountsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.account.map.AccountBottomState
import app.account.map.AccountBottomTab
import app.account.map.AccountMapViewModel
import app.extensions.doOnGlobalLayout
import app.navigation.MainNavigator
import app.ui.binding.CoordinatorBinding
import com.zenvalio.R
import com.zenvalio.features.account.AccountNavArgs
import com.zenvalio.features.account.AccountFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class AccountBottomSheetFragment : Fragment() {
    companion object {
        /**
         * Stores only navArg, under "arg_id"; buildNavArgs and createScopeParams read it back and
         * require it to be present.
         */
        fun newInstance(navArgs: AccountNavArgs): AccountBottomSheetFragment {
            return AccountBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString("arg_id", navArgs.navArg)
                }
            }
        }
    }

    lateinit var binding: CoordinatorBinding
    private lateinit var _bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    /**
     * Lazy, so the parent chain is walked only when the view model is first read, by which time
     * the fragment is attached to its parents.
     */
    private val accountFragment by lazy { findAccountFragment() }

    // Shared with the enclosing AccountFragment
    val viewModel: AccountMapViewModel by viewModel(
        ownerProducer = { accountFragment },
        parameters = { createScopeParams() }
    )
    private val presenter by lazy { MainNavigator(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CoordinatorBinding.inflate(inflater, container, false)
        // setupBottomSheet must run first: it assigns the lateinit behavior that
        // syncBehaviorState, called from the observers, reads.
        setupBottomSheet()
        observeState()
        observeBehavior()
        return binding.root
    }

    private fun setupBottomSheet() {
        _bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheetInner)
        _bottomSheetBehavior.isHideable = false
        // Posted so that binding.root has a measured height before computePeekHeightRatio divides
        // by it.
        binding.root.post {
            onSheetLaidOut()
        }
        // Applies the stored state at once, so a recreated view reopens the sheet where the view
        // model last left it.
        syncBehaviorState()
        _bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                viewModel.updateProfileState { stateStoreAn ->
                    applyOffsetToState(slideOffset, stateStoreAn)
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                viewModel.updateProfileState { stateStoreAn ->
                    applyStateToState(newState, stateStoreAn)
                }
            }
        })
    }

    private fun onSheetLaidOut() {
        val ratio = computePeekHeightRatio()
        _bottomSheetBehavior.halfExpandedRatio = ratio
        binding.bottomSheetInner.doOnGlobalLayout {
            postStateSync()
        }
    }

    private fun postStateSync() {
        // Posted after the global layout so the slide offset reflects the final sheet position.
        binding.bottomSheetInner.post { syncBottomState() }
    }

    private fun syncBottomState() {
        // Reads the offset directly because no onSlide call may follow the layout change, and the
        // stored offset would otherwise stay stale.
        val offset = _bottomSheetBehavior.calculateSlideOffset()
        viewModel.updateProfileState { accountBottomState ->
            applyOffsetToState(offset, accountBottomState)
        }
    }

    private fun applyOffsetToState(offset: Float, state: AccountBottomState): AccountBottomState =
        state.copy(offset = offset)

    private fun applyStateToState(sheetState: Int, state: AccountBottomState): AccountBottomState =
        state.copy(state = sheetState)

    private fun isSectionShown(): Boolean {
        val currentFragment = childFragmentManager.findFragmentById(R.id.container)
        // Children are tagged with the tab's enum name ("PROFILE" or "STATISTICS"), so a matching
        // tag means the right section is already shown.
        val targetTag = viewModel.profileView.value!!.tab.name
        return currentFragment?.tag == targetTag
    }

    private fun syncBehaviorState() {
        val storeAnState = viewModel.profileView.value!!.state
        // Skips the write when the behavior already holds the stored state.
        if (_bottomSheetBehavior.state == storeAnState) return
        // Only settled, visible states are restored. Dragging, settling and hidden values, which
        // onStateChanged also stores, are ignored here.
        if (storeAnState !in listOf(
                BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.STATE_HALF_EXPANDED,
                BottomSheetBehavior.STATE_COLLAPSED
            )
        ) return

        _bottomSheetBehavior.state = storeAnState
    }

    private fun observeState() {
        viewModel.profileView.observe(viewLifecycleOwner) { refreshSection() }
    }

    private fun observeBehavior() {
        viewModel.profileView.observe(viewLifecycleOwner) { syncBehaviorState() }
    }

    private fun refreshSection() {
        // Every profile state change, including each slide offset, reaches this method, so the tag
        // check stops the child being replaced on every drag frame.
        if (isSectionShown()) return
        showCurrentSection()
    }

    private fun showCurrentSection() {
        val tab = viewModel.profileView.value!!.tab
        when (tab) {
            AccountBottomTab.PROFILE -> showProfile()
            AccountBottomTab.STATISTICS -> showStatistics()
        }
        parentFragment
    }

    private fun showProfile() {
        showFragment(ProfileFragment.newInstance(buildNavArgs()), "PROFILE")
    }

    private fun showStatistics() {
        showFragment(AccountStatsFragment.newInstance(buildNavArgs()), "STATISTICS")
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        childFragmentManager.commit {
            // Fades the new section in and gives the outgoing one no animation.
            setCustomAnimations(android.R.anim.fade_in, 0)
            replace(R.id.container, fragment, tag)
        }
    }

    private fun findAccountFragment(): AccountFragment {
        var parent = parentFragment
        // Climbs ancestors until it reaches an AccountFragment, so the sheet may sit several
        // fragment levels below it.
        while (parent != null && parent !is AccountFragment) {
            parent = parent.parentFragment
        }
        return parent!! as AccountFragment
    }

    private fun buildNavArgs(): AccountNavArgs = AccountNavArgs(
        navArg = requireArguments().getString("arg_id")!!
    )

    private fun createScopeParams(): ParametersHolder = parametersOf(
        requireArguments().getString("arg_id")!!
    )

    private fun computePeekHeightRatio(): Float {
        val topOffset = resources.getDimension(R.dimen.account_bs_peek_height)
        val height = binding.root.height.toFloat()
        // For example, a height of 2000 px and a peek dimension of 400 px give (2000 - 400) / 2000
        // = 0.8.
        val value = (height - topOffset) / height
        // If the dimension exceeds the height, the negative result becomes 0.01, and a tall view
        // with a small dimension is capped at 0.9.
        return value.coerceIn(0.01f, 0.9f)
    }
}
