// Part of the TopOn ad SDK stand-in: the type alone.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
