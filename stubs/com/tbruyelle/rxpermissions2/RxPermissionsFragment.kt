// Stand-in for RxPermissions' headless fragment: asks Android for permissions and emits each answer.
package com.tbruyelle.rxpermissions2

import androidx.fragment.app.Fragment
import io.reactivex.subjects.PublishSubject

/**
 * Each answered name's subject emits one Permission, then completes and is dropped, and repeated
 * asks made before an answer share one subject.
 */
class RxPermissionsFragment : Fragment() {
    private val subjects = HashMap<String, PublishSubject<Permission>>()

    init {
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    fun subjectFor(name: String): PublishSubject<Permission> = subjects.getOrPut(name) { PublishSubject.create() }

    fun ask(names: Array<String>) {
        @Suppress("DEPRECATION")
        requestPermissions(names, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        for (i in permissions.indices) {
            val subject = subjects.remove(permissions[i]) ?: continue
            val granted = i < grantResults.size && grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED
            @Suppress("DEPRECATION")
            subject.onNext(Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])))
            subject.onComplete()
        }
    }

    companion object {
        const val REQUEST_CODE = 42
    }
}
