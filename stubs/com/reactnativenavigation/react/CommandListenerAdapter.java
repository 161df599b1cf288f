// Stand-in for react-native-navigation's CommandListenerAdapter (a command listener that ignores the outcome).
package com.reactnativenavigation.react;

public class CommandListenerAdapter implements CommandListener {
}
