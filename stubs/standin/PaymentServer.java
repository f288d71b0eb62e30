// Stand-in for the payment server (a billing service). An MQTT client on the broker named in the
// settings: it answers each init message with INIT, its vendor_api_payload built from the request
// (return_code 1 for an order already paid or a fee that is not a whole positive number of fens),
// and publishes RESULT with tx_status SUCCESS once the WeChat stand-in pays an order. Over HTTP it
// answers the result check of an order from its own record of paid orders.
package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talrator.common.Settings;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class PaymentServer
{
	private record Order(String receipt, String replyTopic) {}

	private final MqttAsyncClient mqtt;
	private final HttpServer http;
	private final Map<String, Order> ordersByPrepayId = new ConcurrentHashMap<>();
	private final Set<String> paidReceipts = ConcurrentHashMap.newKeySet();

	public PaymentServer(Context context) throws Exception
	{
		if (Settings.Instance == null)
		{
			Settings.load(context);
		}
		mqtt = new MqttAsyncClient(Settings.Instance.getMqttServerUri(), MqttAsyncClient.generateClientId(), new MemoryPersistence());
		mqtt.connect().waitForCompletion();
		mqtt.subscribe(Settings.Instance.getMqttPublishTopic(), 1, (topic, message) -> answerInit(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8)))).waitForCompletion();
		URI checkUri = URI.create(Settings.Instance.getCheckUncompletedPaymentBaseURI());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(checkUri.getHost()), checkUri.getPort()), 0);
		http.createContext(checkUri.getPath(), exchange -> {
			String path = exchange.getRequestURI().getPath();
			String receipt = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = ("{\"receipt\":" + JSONObject.quote(receipt) + ",\"return_code\":0,\"tx_status\":\""
					+ (paidReceipts.contains(receipt) ? "SUCCESS" : "NOTPAY") + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	private void answerInit(JSONObject request) throws Exception
	{
		String receipt = request.getString("receipt");
		JSONObject payload = request.getJSONObject("payload");
		JSONObject answer = new JSONObject().put("message_type", "init").put("receipt", receipt).put("return_code", 1);
		if (!paidReceipts.contains(receipt) && payload.getString("total_fee").matches("[1-9][0-9]*"))
		{
			String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
			ordersByPrepayId.put(prepayId, new Order(receipt, request.getString("reply_topic")));
			String nonce = UUID.randomUUID().toString().replace("-", "");
			int timestamp = (int) (System.currentTimeMillis() / 1000);
			JSONObject vendorPayload = new JSONObject().put("appid", payload.getString("appid")).put("noncestr", nonce).put("package", "Sign=WXPay")
					.put("partnerid", payload.getString("mch_id")).put("prepayid", prepayId).put("timestamp", timestamp);
			// Signed as a pay request is: its fields sorted by name, as key=value pairs joined by '&'.
			String signed = String.format("appid=%s&noncestr=%s&package=Sign=WXPay&partnerid=%s&prepayid=%s&timestamp=%d",
					payload.getString("appid"), nonce, payload.getString("mch_id"), prepayId, timestamp);
			byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
			vendorPayload.put("sign", String.format("%032X", new BigInteger(1, digest)));
			answer.put("return_code", 0).put("vendor_api_payload", vendorPayload);
		}
		mqtt.publish(request.getString("reply_topic"), answer.toString().getBytes(StandardCharsets.UTF_8), 1, false);
	}

	/**
	 * Records the order of this prepay ID as paid and tells its client; false for an unknown prepay ID.
	 */
	public boolean pay(String prepayId)
	{
		Order order = ordersByPrepayId.get(prepayId);
		if (order == null)
		{
			return false;
		}
		paidReceipts.add(order.receipt());
		try
		{
			JSONObject result = new JSONObject().put("message_type", "result").put("receipt", order.receipt()).put("return_code", 0).put("tx_status", "SUCCESS");
			mqtt.publish(order.replyTopic(), result.toString().getBytes(StandardCharsets.UTF_8), 1, false);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return true;
	}

	public void stop() throws Exception
	{
		http.stop(0);
		mqtt.disconnect().waitForCompletion();
		mqtt.close();
	}
}
