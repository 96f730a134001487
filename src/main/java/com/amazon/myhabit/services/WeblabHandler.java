/*
 * Calls the weblab handler path either to fetch treatments or to record a trigger for the given
 * parameter, then posts the parsed map to the UI.
 */
package com.amazon.myhabit.services;

import com.amazon.myhabit.json.JsonToaster;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class WeblabHandler extends BaseServiceWithStreamingFetcher<HashMap<String, String>> {
    public enum Operation {
        GetTreatments,
        RecordTrigger;    
    }
    
    private Operation operation;
    private String parameter;
    
    public WeblabHandler(final Operation pOperation, final String pParameter) {
        operation = pOperation;
        parameter = pParameter;
        serviceName = ServiceLocator.WeblabHandlerService;
    }
    
    @Override
    protected void addParameters() {
        // Only one parameter is sent, and the operation decides its name; a null operation sends
        // none.
        if (operation == Operation.GetTreatments) {
            addParameter("getTreatmentListNoTriggerForIds", parameter);
        } else if (operation == Operation.RecordTrigger) {
            addParameter("triggerForId", parameter);
        } 
    }

    @Override
    protected void processResult(final InputStream inputStream, final int cacheMaxAgeInSeconds)
            throws IOException {
        // Parsed with the raw HashMap class, so the String type arguments are not checked at
        // runtime.
        final HashMap<String, String> result = JsonToaster.INSTANCE.parse(inputStream, HashMap.class);
        postResultToUI(result); 
    }
}
