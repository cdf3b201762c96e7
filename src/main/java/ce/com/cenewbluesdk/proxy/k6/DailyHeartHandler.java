/*
 * Handles command 8 lists of heart records: parse(CEDevData) goes through extractHeart to
 * parseHeartData, which drops a 3-byte header and hands the rest to K6_HeartStruct.parse, while
 * parse(byte[]) returns null via parseData. forward sends whatever list it is given to the sender
 * under the same command, and onMessage returns false without acting.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.proxy.MessageSender;

import java.util.ArrayList;

public final class DailyHeartHandler extends BaseProxy<ArrayList<K6_HeartStruct>> {
	public DailyHeartHandler(MessageSender lis) {
		super(lis);
		setCmd(8);
		setTag("RCVD_Daily_Heart_k6");
	}

	// heart items start after a 3-byte header
	private ArrayList<K6_HeartStruct> parseHeartData(CEDevData orig,int nextOffset) {
		byte datas[]=orig.getData();
		// A payload of exactly 3 bytes gives an empty copy and so a null result; a payload shorter
		// than 3 makes the array length negative and throws.
		byte itemData[]=new byte[datas.length-3];
		System.arraycopy(datas, 3, itemData, 0,datas.length-3);
		if(itemData.length>0){
			ArrayList<K6_HeartStruct> list= K6_HeartStruct.parse(itemData);
			MessageSender.log("接收到了心率数据"+list);
			return list;
		}else {
			return null;
		}
	}
	@Override
	public ArrayList<K6_HeartStruct> parse(CEDevData data) {
		return extractHeart(data);
	}
	@Override
	public ArrayList<K6_HeartStruct> parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(ArrayList<K6_HeartStruct> heartDatas) {
		return false;
	}

	public ArrayList<K6_HeartStruct> parseData(byte data[]) {
		return null;
	}

	@Override
	protected boolean forward(ArrayList<K6_HeartStruct> leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}


	public ArrayList<K6_HeartStruct> extractHeart(CEDevData ceDevData) {
		ArrayList<K6_HeartStruct> heartSummary=parseHeartData(ceDevData,ceDevData.getCount());
		return heartSummary;
	}
}
