/*
 * Parses command 73 payloads into a list of K6_GPS items cut from fixed-size slices after a 3-byte
 * header; no tag is set, and forward returns false without sending anything.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_GPS;
import ce.com.cenewbluesdk.proxy.MessageSender;

import java.util.ArrayList;

@Deprecated
public final class GpsHistoryHandler extends BaseProxy<ArrayList<K6_GPS>> {
	public GpsHistoryHandler(MessageSender lis) {
		super(lis);
		setCmd(73);
	}

	@Override
	public ArrayList<K6_GPS> parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(ArrayList<K6_GPS> sportDatas) {
		return false;
	}

	// data[2] holds the item count; items start at offset 3
	public ArrayList<K6_GPS> parseData(byte data[]) {
		MessageSender.log("DATA_TYPE_HISTORY_GPS");
		int count=data[2]&0xff;
		// The payload must hold exactly count items after the header, or null is returned; if
		// getItemSize() were 10 and count 2, data would have to be 23 bytes, while count 0 with a
		// 3-byte payload yields an empty list.
		if(count*K6_GPS.getItemSize()!=data.length-3){
			return null;
		}
		ArrayList<K6_GPS> gpslist=new ArrayList<>();
		int position=3;
		for(int i=0;i<count;i++){
			byte itemData[]=new byte[K6_GPS.getItemSize()];
			System.arraycopy(data, position, itemData, 0, K6_GPS.getItemSize());
			K6_GPS gps=new K6_GPS(itemData);
			gpslist.add(gps);
			position+=K6_GPS.getItemSize();
		}
		return gpslist;
	}

	@Override
	protected boolean forward(ArrayList<K6_GPS> leftData) {
		return false;
	}

}
