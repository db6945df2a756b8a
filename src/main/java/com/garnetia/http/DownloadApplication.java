/*
 * Posts the given form parameters as UTF-8 to the URL passed in, parses the JSON reply with Gson
 * into an ApplicationQueryResult and appends it to the job's inherited vector for the callback to
 * read. The base execute runs first. Success is set only when a non-null result was added. An
 * exception from the post or the parse is only logged, and setSuccess is not called on that path.
 */
package com.garnetia.http;

import com.garnetia.asyncjob.AsyncJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.ApplicationQueryResult;
import com.google.gson.Gson;

import java.util.Map;

public class DownloadApplication extends AsyncJob {
    private String URL = "";
    private Map< String,String > params;
    public DownloadApplication(JobCallback jobcallback, Map< String,String > params,String Url) {
        super(jobcallback);
        this.params = params;
        this.URL=Url;
    }

    public void execute() {
        super.execute();

        try {
            String code = HttpClientUtils.post(URL,params,"UTF-8");
            Gson son = new Gson();
            ApplicationQueryResult r = son.fromJson(code,ApplicationQueryResult.class);
            if(r!=null)
                vector.add(r);
            if(r!=null&&vector!=null&&vector.size()>0)
                setSuccess(true);
            else
                setSuccess(false);
        } catch (Exception e) {
            Trace.e("LEN", "execute error : " + e.getMessage());
        }

    }
    /**
     * Replaces the map the next execute posts; the reference is stored, not copied.
     */
    public void setParams(Map< String,String > params){
        this.params=params;
    }

}
