// Stand-in for react-native-navigation's command listener (renamed b_2, not served): back handling hands it on
// from controller to page; nothing here calls a member of it.
package com.reactnativenavigation.react;

public interface b_2 {
}
