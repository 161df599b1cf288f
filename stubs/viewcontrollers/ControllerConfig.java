// Stand-in for the controller configuration of the navigation controller framework (not served); also
// serves the callers that name it paging.ControllerConfig. The controllers here use none of it.
package viewcontrollers;

public class ControllerConfig {
}
