/*
 * Callback pair: success delivers Application records, failure delivers a message string.
 */
package in.jallario.uwte.trial.store;

import java.util.List;

public interface FetchDataListener {

    abstract void onFetchComplete(List<Application> data);

    abstract void onFetchFailure(String msg);

}
