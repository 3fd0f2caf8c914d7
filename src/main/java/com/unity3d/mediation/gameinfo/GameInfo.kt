/*
 * Supplies game-level identifiers. The installation id is read from ExternalData on each call. The
 * game id can be replaced at any time. The app's version name is read from the package manager
 * once, at construction.
 */
package com.unity3d.mediation.gameinfo

import android.content.Context
import android.content.pm.PackageManager
import com.unity3d.mediation.ExternalData
import com.unity3d.mediation.logger.Logger
import java.util.concurrent.atomic.AtomicReference

internal class GameInfo(
    context: Context,
    private val externalData: ExternalData
) : GameInfoProvider {
    /**
     * Placeholder until the app sets its game id through setGameId.
     */
    private val gameId = AtomicReference("UNINITIALIZED")

    /**
     * Becomes an empty string when the package is not found or its versionName is null. Since it
     * is read only once, later app updates are not picked up by this instance.
     */
    private val appVersion = try {
        context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        Logger.fine("Failed to find package name for current application: $e")
        null
    } ?: ""

    override fun getInstallationId(): String {
        return externalData.installationId
    }

    override fun getGameId(): String {
        return gameId.get()
    }

    /**
     * Storing the id in an AtomicReference means a value set on one thread is visible to getGameId
     * on any other.
     */
    fun setGameId(gameId: String) {
        this.gameId.set(gameId)
    }

    override fun getAppVersion(): String {
        return appVersion
    }
}
