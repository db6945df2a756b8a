/*
 * Posts form parameters as UTF-8, logs the raw reply and parses it with Gson into a
 * GetFootprintByFairyResult, which is appended to the inherited vector for the callback. Success
 * is true only for a non-null parse result. Any exception from the post or the parse is logged,
 * and success is not set on that path.
 */
package com.garnetia.http;

import com.garnetia.asyncjob.AsyncJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.footprint.GetFootprintByFairyResult;
import com.google.gson.Gson;

import java.util.Map;

public class DownloadSpriteRecord extends AsyncJob {
    private String URL = "";
    private Map< String,String > params;

    public DownloadSpriteRecord(JobCallback jobcallback, Map< String,String > params,String Url) {
        super(jobcallback);
        this.params = params;
        this.URL=Url;
    }

    public void execute() {
        super.execute();

        try {
            String code = HttpClientUtils.post(URL,params,"UTF-8");
            Trace.i("LEN", "code = " + code);
            Gson son = new Gson();

            GetFootprintByFairyResult r = son.fromJson(code,GetFootprintByFairyResult.class);
            // Unlike the sibling jobs, the result is appended even when null, as Gson returns for
            // an empty reply; the check below then reports failure.
            vector.add(r);
            if(r!=null&&vector!=null&&vector.size()>0)
                setSuccess(true);
            else
                setSuccess(false);

        } catch (Exception e) {
            Trace.e("LEN", "execute error : " + e.getMessage());
        }

    }
    public void setParams(Map< String,String > params){
        this.params=params;
    }

}
