// Part of the TopOn ad SDK stand-in: how a splash ad was dismissed (1: its time ran out).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public int getDismissType() {
        return 1;
    }
}
