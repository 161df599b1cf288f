// Stand-in for react-native-navigation's CommandListener (not served): back handling hands it on from controller
// to page; nothing here calls a member of it.
package com.reactnativenavigation.react;

public interface CommandListener {
}
