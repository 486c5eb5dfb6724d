/*
 * Single-value enum; THIRDPARTY's ordinal is 0.
 */
package com.velritec.fgsdk.module.enums;

/**
 * The game's content version; the game server's /api/app/gametype answers its ordinal.
 */
public enum eContentVersion {
    THIRDPARTY
}
