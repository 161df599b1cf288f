package app.request;

/**
 * What a failed request reports; Request takes one but keeps only the success flag.
 */
public class FailureResult {
}
