/*
 * Posts form parameters as UTF-8 to the given URL and parses the JSON reply with Gson into an
 * OperatePendingImageResult. A non-null result is appended to the inherited vector and success is
 * set true. SaveImg submits this job and takes the result from element 0 of that vector. A post or
 * parse exception is only logged and leaves success unset.
 */
package com.garnetia.http;

import com.garnetia.asyncjob.AsyncJob;
import com.garnetia.asyncjob.JobCallback;
import com.garnetia.util.Trace;
import com.briterix.dtd.json.resource.OperatePendingImageResult;
import com.google.gson.Gson;

import java.util.Map;

public class DownloadIndexImg extends AsyncJob {
    private String URL = "";
    private Map< String,String > params;

    public DownloadIndexImg(JobCallback jobcallback, Map< String,String > params,String Url) {
        super(jobcallback);
        this.params = params;
        this.URL=Url;
    }

    public void execute() {
        super.execute();

        try {
            String code = HttpClientUtils.post(URL,params,"UTF-8");
            Gson son = new Gson();
            OperatePendingImageResult r = son.fromJson(code,OperatePendingImageResult.class);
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
     * SaveImg calls this before every submit, so one reused job instance always posts the current
     * map.
     */
    public void setParams(Map< String,String > params){
        this.params=params;
    }

}
