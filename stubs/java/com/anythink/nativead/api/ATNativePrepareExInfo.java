// Part of the TopOn ad SDK stand-in: the type alone.
package com.anythink.nativead.api;

public class ATNativePrepareExInfo {
}
