package com.priretor.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.priretor.client.file.ClientFile;
import com.priretor.client.impl.db.HttpClientDB;
import com.priretor.client.impl.db.UniHttpClientDB;
import com.priretor.client.impl.face.HttpClientFace;
import com.priretor.client.impl.face.UniHttpClientFace;
import com.priretor.client.impl.finger.FingerPhoto;
import com.priretor.client.impl.finger.HttpClientFinger;
import com.priretor.client.impl.finger.UniHttpClientFinger;
import com.priretor.common.vo.BioStateVo;
import com.priretor.stub.CenterStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the library, wired as a caller wires it, against the stand-in center.
 */
public class JobsTest {

	private static final String APPID = "app";
	private static final String KEY = "secret";
	private static final String FINGER1 = b64("finger-one");
	private static final String FINGER2 = b64("finger-two");
	private static final String THUMBNAIL = "/BJEW/FPSMALL/00000004/00000004/SMALSMAL";

	private static HttpServer center;
	private static String port;
	private static ClientFile clientFile;
	private static UniHttpClientFace face;
	private static UniHttpClientFinger finger;
	private static UniHttpClientDB db;

	@BeforeClass
	public static void startCenter() throws Exception {
		center = CenterStub.start(0, APPID, KEY);
		port = String.valueOf(center.getAddress().getPort());
		clientFile = clientFile(KEY, port);
		face = face(KEY, port);
		finger = finger(port);
		db = db(KEY);
	}

	@AfterClass
	public static void stopCenter() {
		center.stop(0);
	}

	@Test
	public void faceInputRegistersVisibleAndIrImages() {
		assertEquals(1, face.input("sys", b64("visible"), b64("infrared"), "j1", "from", "ip", "user", "chl", "cam", "type", "dev", "5", KEY));
		assertEquals(1, face.input("sys", b64("visible"), null, "j1-unkeyed", "from", "ip", "user", "chl", "cam", "type", "dev", "6"));
		assertEquals("5", db.getBioStateStr("sys", "j1", "2"));
		assertEquals("5", db.getBioStateStr("sys", "j1", "3"));
		assertEquals("6", db.getBioStateStr("sys", "j1-unkeyed", "2"));
		assertThrows(IllegalStateException.class, () -> face(KEY, closedPort()).input("sys", b64("visible"), null, "j1", "from", "ip", "user", "chl", "cam", "type", "dev", "5"));
	}

	@Test
	public void faceVerifyGivesOneOnlyForTheInputImage() {
		face.input("sys", b64("face"), null, "j2", "from", "ip", "user", "chl", "cam", "type", "dev", "1", KEY);
		assertEquals(1, face.verify("sys", b64("face"), "j2", "from", "ip", "user", "chl", "1", KEY));
		assertEquals(2, face.verify("sys", b64("another face"), "j2", "from", "ip", "user", "chl", "1"));
	}

	@Test
	public void facePhotoIsTheInputImageInBase64() {
		face.input("sys", b64("photo"), null, "j3", "from", "ip", "user", "chl", "cam", "type", "dev", "1", KEY);
		assertEquals(b64("photo"), face.getPhoto("sys", "j3", KEY, APPID));
		assertEquals(b64("photo"), face.getPhoto("sys", "j3"));
	}

	@Test
	public void fingerInputRegistersTheFingersAndTheThumbnail() {
		assertEquals(1, inputFingers("j4"));
		assertEquals("3", db.getBioStateStr("sys", "j4", "1"));
		assertEquals("3", db.getBioStateStr("sys", "j4", "0"));
		assertThrows(IllegalStateException.class, () -> finger(closedPort()).input("0106", 2, "sys", null, THUMBNAIL, "j4", "from", "ip", "user", "chl", "scanner", "type", "dev", "3", KEY));
	}

	@Test
	public void fingerVerifyMatchesEachSplitFingerOnlyAgainstItsOwnFingerId() {
		inputFingers("j5");
		assertEquals(1, finger.verify("01", "sys", FINGER1, "j5", "from", "ip", "user", "chl", "1", KEY));
		assertEquals(1, finger.verify("06", "sys", FINGER2, "j5", "from", "ip", "user", "chl", "1", KEY));
		assertEquals(2, finger.verify("06", "sys", FINGER1, "j5", "from", "ip", "user", "chl", "1", KEY));
		assertEquals(2, finger.verify("01", "sys", FINGER2, "j5", "from", "ip", "user", "chl", "1", KEY));
	}

	@Test
	public void fingerCount() {
		inputFingers("j6");
		assertEquals("2", finger.getFingerNum("sys", "j6"));
	}

	@Test
	public void fingerPhotoPathHoldsTheFingerIdsAndTheThumbnail() {
		inputFingers("j7");
		String path = finger.getPhotoPath("sys", "j7");
		assertArrayEquals(("0106_" + THUMBNAIL).getBytes(StandardCharsets.UTF_8), clientFile.fileDownload(path));
	}

	@Test
	public void fingerPhotoIsRebuiltFromTheThumbnail() {
		inputFingers("j8");
		FingerPhoto photo = finger.getPhoto("sys", "j8", KEY, APPID);
		assertEquals("0106", photo.getSeq());
		assertEquals("_BJEW_FPSMALL_00000004_00000004_SMALSMAL", photo.getMessage());
	}

	@Test
	public void verificationRecordIsStored() {
		assertEquals(1, db.saveOtherVfyRecord("sys", "j9", "2", "from", "2026-12-17", "1", "ip", "user", "chl", "1"));
	}

	@Test
	public void bioStateComesBackAsVo() {
		face.input("sys", b64("face"), null, "j10", "from", "ip", "user", "chl", "cam", "type", "dev", "7");
		BioStateVo state = db.getBioState("sys", "j10", "2");
		assertEquals("sys", state.getSysId());
		assertEquals("j10", state.getPersonNo());
		assertEquals("2", state.getBioType());
		assertEquals("7", state.getState());
	}

	@Test
	public void bioStateComesBackAsText() {
		face.input("sys", b64("face"), null, "j11", "from", "ip", "user", "chl", "cam", "type", "dev", "8");
		assertEquals("8", db.getBioStateStr("sys", "j11", "2"));
	}

	@Test
	public void clientFileUploadsAndDownloadsSigned() {
		String keyed = clientFile.fileUpload(KEY, b64("file-one"), "9");
		String unkeyed = clientFile.fileUpload(b64("file-two"), "9");
		String raw = clientFile.fileUpload1(KEY, "raw text", "9");
		assertArrayEquals("file-one".getBytes(StandardCharsets.UTF_8), clientFile.fileDownload(KEY, keyed, APPID));
		assertArrayEquals("file-two".getBytes(StandardCharsets.UTF_8), clientFile.fileDownload(unkeyed, APPID));
		assertArrayEquals("raw text".getBytes(StandardCharsets.UTF_8), clientFile.fileDownload(raw));
	}

	@Test
	public void readsGiveNullWhereNothingWasInput() {
		assertNull(face.getPhoto("sys", "nobody"));
		assertNull(db.getBioState("sys", "nobody", "2"));
		assertNull(db.getBioStateStr("sys", "nobody", "2"));
	}

	@Test
	public void faceVerifyOfAnEmptyImageGivesTwoAndSendsNothing() {
		// unwired: anything sent would fail on the missing HttpClientFace and ClientFile
		UniHttpClientFace unwired = new UniHttpClientFace();
		assertEquals(2, unwired.verify("sys", "", "j2", "from", "ip", "user", "chl", "1", KEY));
		assertEquals(2, unwired.verify("sys", null, "j2", "from", "ip", "user", "chl", "1"));
	}

	@Test
	public void aClientWithAWrongKeyIsRefused() {
		face.input("sys", b64("face"), null, "wrong-key", "from", "ip", "user", "chl", "cam", "type", "dev", "1", KEY);
		assertEquals(2, face("wrong", port).verify("sys", b64("face"), "wrong-key", "from", "ip", "user", "chl", "1", "wrong"));
		assertEquals("", clientFile("wrong", port).fileUpload(b64("file"), "9"));
		assertEquals(2, db("wrong").saveOtherVfyRecord("sys", "wrong-key", "2", "from", "2026-12-17", "1", "ip", "user", "chl", "1"));
	}

	@Test
	public void fingerCountIsNullWhenNoCenterAnswers() throws Exception {
		assertNull(finger(closedPort()).getFingerNum("sys", "j6"));
	}

	private static String closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		}
	}

	private static int inputFingers(String personNo) {
		String image = "BJEW_FPIMAGE_" + String.format("%08d_%08d_", FINGER1.length(), FINGER2.length()) + FINGER1 + FINGER2;
		return finger.input("0106", 2, "sys", image, THUMBNAIL, personNo, "from", "ip", "user", "chl", "scanner", "type", "dev", "3", KEY);
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static ClientFile clientFile(String key, String fileServerPort) {
		ClientFile file = new ClientFile("127.0.0.1", fileServerPort);
		file.setPlatform("test");
		file.setType("image");
		file.setDefaultFileKey(key);
		file.setDefaultAppId(APPID);
		return file;
	}

	private static UniHttpClientFace face(String key, String centerPort) {
		HttpClientFace http = new HttpClientFace();
		http.setCenterAddr("127.0.0.1");
		http.setCenterPort(centerPort);
		http.setHttpRequest(new HttpRequest(key, APPID));
		UniHttpClientFace uni = new UniHttpClientFace();
		uni.setHttpClientFace(http);
		uni.setClientFile(clientFile(key, centerPort));
		return uni;
	}

	private static UniHttpClientFinger finger(String centerPort) {
		HttpClientFinger http = new HttpClientFinger();
		http.setCenterAddr("127.0.0.1");
		http.setCenterPort(centerPort);
		http.setHttpRequest(new HttpRequest(KEY, APPID));
		UniHttpClientFinger uni = new UniHttpClientFinger();
		uni.setHttpClientFinger(http);
		uni.setClientFile(clientFile);
		return uni;
	}

	private static UniHttpClientDB db(String key) {
		HttpClientDB http = new HttpClientDB();
		http.setCenterAddr("127.0.0.1");
		http.setCenterPort(port);
		http.setHttpRequest(new HttpRequest(key, APPID));
		UniHttpClientDB uni = new UniHttpClientDB();
		uni.setHttpClientDB(http);
		return uni;
	}
}
