/*
 * Shows logged calls in a plain list, one three-line text row per call (name, number, time) built
 * from CallDao.getAll. The list is reloaded from the database on resume and whenever the pager
 * marks the page visible. This way, calls logged while the page stays alive appear when the user
 * swipes back.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.CalmeZo.PrankCall.CallerID.CallHistoryDB.InitDB
import com.CalmeZo.PrankCall.CallerID.R

/**
 * The History tab: every call shown, newest first, read again each time the page is shown.
 */
class HistoryFragment : Fragment() {
    /**
     * Null before onCreateView; showCalls returns early until it is set.
     */
    private var list: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        list = view.findViewById(R.id.historyList)
        // The empty view shows in place of the list while the adapter has no rows.
        list!!.emptyView = view.findViewById(R.id.historyEmpty)
        return view
    }

    override fun onResume() {
        super.onResume()
        showCalls()
    }

    /**
     * If this runs before the view exists, showCalls returns early because list is still null.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) showCalls()
    }

    private fun showCalls() {
        val list = list ?: return
        // A new adapter is made on each call and replaces all old rows. For example, two logged
        // calls give two rows, newest first.
        val calls = InitDB.getInstance(requireContext()).getCallDao()!!.getAll()
            .map { "${it.callerName}\n${it.callerNumber}\n${it.callTime}" }
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, calls)
    }
}
