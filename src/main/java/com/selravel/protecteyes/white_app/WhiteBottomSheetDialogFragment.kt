/*
 * Two observers keep the fragment's recycler lists in step with incoming app lists. Each diffs the
 * new list against the one stored on the fragment on a background dispatcher, then on the main
 * thread gives it to the adapter, stores it back on the fragment and dispatches the diff. The
 * stored list is thus both the adapter's data and the base for the next diff.
 */
package com.selravel.protecteyes.white_app

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import com.selravel.protecteyes.R
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//白名单
class WhiteBottomSheetDialogFragment() {
    class AppInfoListObserver(private val whiteFragment: WhiteBottomSheetDialogFragment) :
        Observer<List<AppInfo>> {
        // The diff still running for an earlier list. A newer list cancels it, so each diff starts
        // from the list the adapter holds.
        private var diffJob: Job? = null
        override fun onChanged(value: List<AppInfo>) {
            diffJob?.cancel()
            // The diff runs on Dispatchers.Default with move detection on, so a long list does not
            // block the main thread.
            diffJob = whiteFragment.lifecycleScope.launch(Dispatchers.Default) {
                //                判断新数据和旧数据
                val result =
                    DiffUtil.calculateDiff(AppInfoDiffCallback(whiteFragment.appInfoList, value), true)
                withContext(Dispatchers.Main) {
                    (whiteFragment.appInfoRecycler.adapter as AppInfoAdapter).also {
                        // The adapter gets the new list before dispatchUpdatesTo, so the data it
                        // reads while notified already matches the diff.
                        it.setNewData(value)
                        // Storing the list here makes it the old side of the next diff.
                        whiteFragment.appInfoList = value
//                        有新的数据则更新列表
                        result.dispatchUpdatesTo(whiteFragment.appInfoRecycler.adapter as AppInfoAdapter)
                    }
                    // The loading indicator is hidden once the list has been applied.
                    whiteFragment.rootView
                        .findViewById<AVLoadingIndicatorView>(R.id.liv_white).hide()
                }
            }
        }
    }

    class WhiteAppListObserver(private val whiteFragment: WhiteBottomSheetDialogFragment) :
        Observer<List<WhiteApp>> {
        // As in AppInfoListObserver, a newer list cancels the diff still running for an earlier one.
        private var diffJob: Job? = null
        override fun onChanged(value: List<WhiteApp>) {
            // Only a change in size triggers an update. For example, an old list of 3 and a new
            // list of 3 with one app swapped are skipped.
            if (whiteFragment.whiteList.size != value.size) {
                diffJob?.cancel()
                diffJob = whiteFragment.lifecycleScope.launch(Dispatchers.Default) {
                    //                判断新数据和旧数据
                    val result =
                        DiffUtil.calculateDiff(
                            WhiteAppDiffCallback(
                                whiteFragment.whiteList,
                                value
                            ),
                            true
                        )
                    withContext(Dispatchers.Main) {
                        (whiteFragment.whiteAppRecycler.adapter as WhiteAppAdapter).also {
                            it.setNewData(value)
                            whiteFragment.whiteList = value
//                        有新的数据则更新列表
                            result.dispatchUpdatesTo(whiteFragment.whiteAppRecycler.adapter as WhiteAppAdapter)
                        }
                    }
                }
            }
        }
    }
}
