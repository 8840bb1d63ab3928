// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions, not served): asks through Android's own
// permission calls (a headless fragment) and emits Permission(name, granted) through RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(private val managerOf: () -> FragmentManager) {
    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager })
    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    private val fragment: RxPermissionsFragment by lazy {
        val fm = managerOf()
        fm.findFragmentByTag(TAG) as RxPermissionsFragment?
            ?: RxPermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
    }

    fun isGranted(permission: String): Boolean = ContextCompat.checkSelfPermission(
        fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** One Permission per name, in order: granted ones at once, the others once Android answers. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val each = ArrayList<Observable<Permission>>()
        val ask = ArrayList<String>()
        for (name in permissions) {
            if (isGranted(name)) {
                each += Observable.just(Permission(name, true))
            } else {
                each += fragment.subjectFor(name)
                ask += name
            }
        }
        if (ask.isNotEmpty()) fragment.ask(ask.toTypedArray())
        Observable.concat(each)
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
