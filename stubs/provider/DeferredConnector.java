// Stand-in for the analytics SDK's deferred provider: gives the connector once it is available.
package provider;

import connector.AnalyticsConnector;

public interface DeferredConnector {

  AnalyticsConnector get();
}
