// Stand-in for React Native's com.facebook.react.fabric.ComponentFactory (Fabric; nothing creates one here).
package com.facebook.react.fabric;

public class ComponentFactory {
}
