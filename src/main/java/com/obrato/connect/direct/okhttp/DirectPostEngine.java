/*
 * Sends one POST with the given body when run and posts a DirectRevData on the default EventBus
 * under the caller's tag. Only a successful reply is parsed as a DirectBaseBean; after a failed
 * one, returnResult stays null and isSuccessfull is false.
 */
package com.obrato.connect.direct.okhttp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.simple.eventbus.EventBus;

import tools.androidtools.L;
import tools.httptools.HttpManager;

public class DirectPostEngine implements Runnable {
	public interface POST_API {
		static final String USB_DELETE_FILE = "/api/app/file?action=delete";
	}
	private String url;
	private String postBody;
	private String tag;
	private EventBus bus;
	private DirectRevData revData;
	private HttpManager httpManager;
	private Gson gson;

	public DirectPostEngine(String url, String postBody,String tag) {
		this.url=url;
		this.postBody=postBody;
		this.tag=tag;
		bus = EventBus.getDefault();
		httpManager = HttpManager.getInstantial();
		gson = new Gson();
	}

	@Override
	public void run() {
		revData =new DirectRevData();
		HttpManager.HttpResult result=httpManager.postUrl(url, postBody).send();
		L.i(url);
		L.i(postBody);
		L.i("post"+ result.body);
        // Copied before parsing, so a failed request still reaches subscribers with the flag
        // false.
        revData.isSuccessfull =result.isSuccessful;
		if(result.isSuccessful){
			DirectBaseBean bean=gson.fromJson(result.body, new TypeToken<DirectBaseBean>(){}.getType());
            revData.setReturnResult(bean);
		}
		bus.post(revData,tag);
	}
}
