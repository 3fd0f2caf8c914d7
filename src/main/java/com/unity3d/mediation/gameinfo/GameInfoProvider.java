package com.unity3d.mediation.gameinfo;

/**
 * What the SDK knows of the game that uses it.
 */
public interface GameInfoProvider {
    String getGameId();

    /**
     * Unlike SessionInfo's id, which is new on every run of the app.
     */
    String getInstallationId();

    String getAppVersion();
}
