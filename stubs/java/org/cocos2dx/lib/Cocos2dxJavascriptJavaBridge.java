// Stand-in for the Cocos2d-x runtime's bridge to the game's script: there is no script engine
// here, so evalString prints the script it is given to standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println("evalString: " + value);
    }
}
