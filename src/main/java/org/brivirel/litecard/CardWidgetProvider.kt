/*
 * Defines a ContentProvider base whose only work is in onCreate and call(); its query, getType,
 * insert, delete and update return null or 0. At creation it hands the subclass's card path and
 * config to CardRegistry. Each call first checks the caller's packages with PermissionChecker,
 * then routes by method name to a handler. Each handler prepares the CardRegistry instance named
 * by the "instanceId" extra and dispatches the extras. Replies are Bundles with "code" and
 * "message" keys; unknown method names get null.
 */
package org.brivirel.litecard

import cardengine.CardRegistry
import permission.PermissionChecker
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Log

abstract class CardWidgetProvider : ContentProvider() {

  companion object {
    private const val TAG = "CardCallBackProvider"
  }

  /**
   * Registers the subclass-supplied config and path with CardRegistry; returning true tells the
   * system the provider loaded.
   */
  final override fun onCreate(): Boolean {
    CardRegistry.setCardConfig(this.getCardConfig())
    CardRegistry.setCardPath(this.getCardPath())
    return true
  }

  /**
   * Subclasses must supply this; it reaches CardRegistry.setCardPath once, in onCreate.
   */
  abstract fun getCardPath(): String

  /**
   * The default empty map means no extra config entries are registered.
   */
  open fun getCardConfig(): Map<String, String> {
    return emptyMap()
  }

  /**
   * The data methods are final no-ops, so subclasses cannot expose data through query, insert,
   * update or delete.
   */
  final override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
    return null
  }

  final override fun getType(uri: Uri): String? {
    return null
  }

  final override fun insert(uri: Uri, values: ContentValues?): Uri? {
    return null
  }

  final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  final override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  /**
   * The authority-qualified overload forwards here, so the permission check and routing exist in
   * one place.
   */
  final override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
    return call(method, arg, extras)
  }

  final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
    // Checked before the method name is read, so a refused caller gets code -1 even for unknown
    // methods rather than null.
    if (!isCallerPermitted()) {
      Log.w(TAG, "${Binder.getCallingPid()} permission denied to CardWidgetProvider")
      val error = Bundle()
      error.putInt("code", -1)
      error.putString("message", "permission denied to CardWidgetProvider")
      return error
    }

    // Names match exactly and case-sensitively; any other name returns null.
    return when(method) {
      "onCardCreate" -> handleCardCreate(extras)
      "onCardEvent" -> handleCardEvent(extras)
      "onCardUpdate" -> handleCardUpdate(extras)
      "onCardDestroy" -> handleCardDestroy(extras)
      else -> null
    }
  }

  /**
   * Looks at every package sharing the calling UID and passes if any one is trusted; a null
   * context or package list yields false.
   */
  private fun isCallerPermitted(): Boolean {
    return context?.packageManager?.getPackagesForUid(Binder.getCallingUid())?.any {
      PermissionChecker.isTrustedPackage(context!!, it, false)
    } ?: false
  }

  /**
   * Returns a Bundle with code -2 when extras or "instanceId" are missing, or when the registry
   * calls throw. For example, extras without "instanceId" give code -2 and "missing instance id".
   */
  private fun handleCardCreate(extras: Bundle?): Bundle {
    val instanceId = extras?.getString("instanceId")
    var error = Bundle()
    if (extras != null && instanceId != null) {
      try {
        CardRegistry.prepareInstance(context!!, instanceId)
        // dispatchCardCall never returns normally
        CardRegistry.dispatchCardCall(context!!, extras)
      } catch (t: Exception) {
        // Exception.message may be null, in which case "message" holds null.
        error.putInt("code", -2)
        error.putString("message", t.message)
      }
    } else {
      error.putInt("code", -2)
      error.putString("message", "missing instance id")
    }
    return error
  }

  /**
   * Replies code 0 and "success" whether or not an instance id was present. Exceptions from
   * CardRegistry are not caught here and propagate out of call.
   */
  private fun handleCardDestroy(extras: Bundle?): Bundle {
    extras?.also {
      val id = it.getString("instanceId")
      if (id != null) {
        CardRegistry.prepareInstance(context!!, id)
        CardRegistry.dispatchCardCall(context!!, it)
      }
    }
    val success = Bundle()
    success.putInt("code", 0)
    success.putString("message", "success")
    return success
  }

  /**
   * Follows the same steps and error codes as handleCardCreate, passing the event extras through
   * unchanged.
   */
  private fun handleCardEvent(extras: Bundle?): Bundle? {
    val instanceId = extras?.getString("instanceId")
    var error = Bundle()
    if (extras != null && instanceId != null) {
      try {
        CardRegistry.prepareInstance(context!!, instanceId)
        // dispatchCardCall never returns normally
        CardRegistry.dispatchCardCall(context!!, extras)
      } catch (t: Exception) {
        error.putInt("code", -2)
        error.putString("message", t.message)
      }
    } else {
      error.putInt("code", -2)
      error.putString("message", "missing instance id")
    }
    return error
  }

  /**
   * With an id, prepares the instance and then runs the create path, which prepares it again, and
   * returns that path's Bundle. Without an id, it replies code -2.
   */
  private fun handleCardUpdate(extras: Bundle?): Bundle? {
    val id = extras?.getString("instanceId")
    if (id != null) {
      CardRegistry.prepareInstance(context!!, id)
      val createError = handleCardCreate(extras)
      if (createError != null) {
        return createError
      }
    }
    val error = Bundle()
    error.putInt("code", -2)
    error.putString("message", "missing instance id")
    return error
  }
}
