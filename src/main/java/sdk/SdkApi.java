/*
 * Declares a marker annotation with no elements and default retention.
 */
package sdk;

public @interface SdkApi {
}
