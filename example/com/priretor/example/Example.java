package com.priretor.example;

import com.priretor.client.AsyncHttpClientSingleton;
import com.priretor.client.HttpRequest;
import com.priretor.client.file.ClientFile;
import com.priretor.client.impl.db.HttpClientDB;
import com.priretor.client.impl.db.UniHttpClientDB;
import com.priretor.client.impl.face.HttpClientFace;
import com.priretor.client.impl.face.UniHttpClientFace;
import com.priretor.client.impl.finger.FingerPhoto;
import com.priretor.client.impl.finger.HttpClientFinger;
import com.priretor.client.impl.finger.UniHttpClientFinger;
import com.priretor.common.vo.BioStateVo;

/**
 * Wires the library as a caller does and runs every job once against a center.
 * Arguments: ADDR PORT APPID KEY (the center and the file server on one address).
 */
public class Example {

	public static void main(String[] args) {
		String addr = args[0], port = args[1], appid = args[2], key = args[3];
		HttpRequest httpRequest = new HttpRequest(key, appid);
		HttpClientFace httpClientFace = new HttpClientFace();
		httpClientFace.setCenterAddr(addr);
		httpClientFace.setCenterPort(port);
		httpClientFace.setHttpRequest(httpRequest);
		HttpClientFinger httpClientFinger = new HttpClientFinger();
		httpClientFinger.setCenterAddr(addr);
		httpClientFinger.setCenterPort(port);
		httpClientFinger.setHttpRequest(httpRequest);
		HttpClientDB httpClientDB = new HttpClientDB();
		httpClientDB.setCenterAddr(addr);
		httpClientDB.setCenterPort(port);
		httpClientDB.setHttpRequest(httpRequest);
		ClientFile clientFile = new ClientFile(addr, port);
		clientFile.setPlatform("example");
		clientFile.setType("image");
		clientFile.setDefaultFileKey(key);
		clientFile.setDefaultAppId(appid);

		UniHttpClientFace face = new UniHttpClientFace();
		face.setHttpClientFace(httpClientFace);
		face.setClientFile(clientFile);
		UniHttpClientFinger finger = new UniHttpClientFinger();
		finger.setHttpClientFinger(httpClientFinger);
		finger.setClientFile(clientFile);
		UniHttpClientDB db = new UniHttpClientDB();
		db.setHttpClientDB(httpClientDB);

		String faceImage = "RkFDRS1JTUFHRQ==";
		System.out.println("face input: " + face.input("sys", faceImage, null, "person1", "from", "127.0.0.1", "user", "chl", "camera", "type", "dev", "1", key));
		System.out.println("face verify: " + face.verify("sys", faceImage, "person1", "from", "127.0.0.1", "user", "chl", "1", key));
		System.out.println("face photo: " + face.getPhoto("sys", "person1", key, appid));

		// two fingers: the head gives each finger's length, 9 characters a finger
		String finger1 = "RklOR0VSLTE=", finger2 = "RklOR0VSLTI=";
		String image = "BJEW_FPIMAGE_" + String.format("%08d_%08d_", finger1.length(), finger2.length()) + finger1 + finger2;
		String thumbnail = "/BJEW/FPSMALL/00000004_00000004_SMALSMAL";
		System.out.println("finger input: " + finger.input("0106", 2, "sys", image, thumbnail, "person1", "from", "127.0.0.1", "user", "chl", "scanner", "type", "dev", "1", key));
		System.out.println("finger count: " + finger.getFingerNum("sys", "person1"));
		System.out.println("finger photo path: " + finger.getPhotoPath("sys", "person1"));
		FingerPhoto photo = finger.getPhoto("sys", "person1", key, appid);
		System.out.println("finger photo: " + photo.getSeq() + " " + photo.getMessage());
		System.out.println("finger verify: " + finger.verify("06", "sys", finger2, "person1", "from", "127.0.0.1", "user", "chl", "1", key));

		System.out.println("save record: " + db.saveOtherVfyRecord("sys", "person1", "2", "from", "2026-12-17", "1", "127.0.0.1", "user", "chl", "1"));
		BioStateVo bioState = db.getBioState("sys", "person1", "2");
		System.out.println("bio state: " + bioState.getSysId() + " " + bioState.getPersonNo() + " " + bioState.getBioType() + " " + bioState.getState());
		System.out.println("bio state text: " + db.getBioStateStr("sys", "person1", "1"));
		AsyncHttpClientSingleton.getInstance().asyncHttpClient().close();
	}
}
