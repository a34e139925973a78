package live.awaaz.views.fragments

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView(): like requireContext(), it throws when the
 * view does not exist yet or any more.
 */
fun Fragment.requireView(): View = view
        ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
