// Stand-in for the Kuaishou tracking SDK's OAID callback.
package com.kwai.monitor.log;

public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
