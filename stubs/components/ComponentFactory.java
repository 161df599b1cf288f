// Stand-in for react-native-navigation's ExternalComponentCreator (relocated): a factory of native screens.
package components;

public interface ComponentFactory {
}
