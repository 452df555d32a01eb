package com.selravel.protecteyes.white_app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockViewModel(val lockRepository: LockRepository) : ViewModel() {
    private val TAG = "LockViewModel"

    //获取所有全局白名单应用 LiveData
    val globalWhiteAppsLiveData: LiveData<List<WhiteApp>> = lockRepository.getLiveWhiteApps()

    /**
     * 添加全局白名单应用 由 AppListActivity 里点击全局白名单应用 CheckBox
     * 使用此方法切换白名单状态
     */
    fun createWhiteApp(whiteApp: WhiteApp) {
        //数据库操作需要切换到 Dispatchers.IO
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Identity is pkg plus mainActivity, so a repeated insert for an app already
                // listed is skipped.
                if (!lockRepository.isWhiteApp(whiteApp.pkg, whiteApp.mainActivity)) {
                    lockRepository.insert(whiteApp)
                }
            }
        }
    }

    /**
     * 更新应用状态
     */
    fun updateWhiteApp(whiteApp: WhiteApp) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                lockRepository.update(whiteApp)
            }
        }
    }

    /**
     *删除全局白名单应用 由 AppListActivity 里点击全局白名单应用 CheckBox
     * 使用此方法切换白名单状态
     */
    fun deleteGlobalWhiteApp(whiteApp: WhiteApp) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                lockRepository.delete(whiteApp)
            }
        }
    }

    /**
     * 获取所有白名单应用
     */
    suspend fun loadAllWhiteApps() = lockRepository.getAll()


    //MutableLiveData 存放所有应用
    private val _allAppsInfo: MutableLiveData<List<AppInfo>> = MutableLiveData()

    /**
     * 获取所有应用
     * lazy 保证只执行一次 loadLauncherApps，在后台加载完成后发布到 LiveData
     * @return MutableLiveData<List<AppInfo>>
     */
    val getAllAppsInfo: MutableLiveData<List<AppInfo>> by lazy {
        // Tied to viewModelScope, so the load is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // postValue rather than setValue, since this runs on an IO thread.
                _allAppsInfo.postValue(lockRepository.loadLauncherApps())
            }
        }
        // Returned at once, still empty; observers receive the list only after the background load
        // posts it, and later reads never reload.
        _allAppsInfo
    }
}
