/*
 * Performs one GET request when run and reports the outcome by posting a DirectRevData on the
 * default EventBus under the caller's tag. The body is first parsed as a generic JSON map to look
 * for a "code" key. If the key is there, the body is parsed again as a DirectBaseBean. If it is
 * not, a DirectBaseBean built from 0 is stored and the raw body is kept as data.
 */
package com.obrato.connect.direct.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.simple.eventbus.EventBus;

import tools.androidtools.L;
import tools.httptools.HttpManager;

public class DirectGetEngine implements Runnable {
	public interface GetAPI {
		/**
		 * Ends in "path=" so a caller can append the path value to form the query.
		 */
		static final String GET_USB_PATH_INFO = "/api/app/file_list?path=";
	}

	private String url;
	private String tag;
	private EventBus bus;
	private DirectRevData revData;
	private HttpManager httpManager;
	private Gson gson;

	/**
	 * getPath is used as the full request address; no server base is added here.
	 */
	public DirectGetEngine(String getPath,String tag) {
		this.url=getPath;
		this.tag=tag;
		bus = EventBus.getDefault();
		httpManager = HttpManager.getInstantial();
		gson = new Gson();
	}

	@Override
	public void run() {
		HttpManager.HttpResult result=httpManager.getUrl(url)
				.send();
        // A new object per run keeps a result that was already posted from being changed by a
        // later run of the same engine.
        revData =new DirectRevData();
		L.i(result.body);
        if(result.isSuccessful){
            revData.isSuccessfull = true;
           Map<String, Object> map= null;
           try {
               map= gson.fromJson(result.body, new TypeToken<Map<String, Object>>(){}.getType());
           } catch (JsonSyntaxException e) {
               e.printStackTrace();
           }
            // An empty body, or one that is not a JSON object, is a failed reply.
            if(map == null){
                revData.isSuccessfull = false;
            }else if(map.containsKey("code")){
                DirectBaseBean bean=gson.fromJson(result.body, new TypeToken<DirectBaseBean>(){}.getType());
                revData.setReturnResult(bean);
            }else {
				DirectBaseBean bean = new DirectBaseBean(0);
				revData.setReturnResult(bean);
				revData.setData(result.body);
            }
        }else {
            revData.isSuccessfull = false;
        }

		bus.post(revData,tag);
	}

}
