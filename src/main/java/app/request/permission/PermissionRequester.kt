package app.request.permission

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/** Asks for several runtime permissions at once and emits one combined result (granted only if all are). */
class PermissionRequester(private val activity: FragmentActivity) {
    fun request(vararg permissions: String): Observable<Permission> =
        RxPermissions(activity).requestEach(*permissions).toList().toObservable()
            .map { list -> Permission(list.joinToString(",") { it.name }, list.all { it.granted }) }
}
