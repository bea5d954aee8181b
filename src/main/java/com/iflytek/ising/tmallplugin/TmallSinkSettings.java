/*
 * Offers the controller's output sinks to the host as labelled choices and applies the one chosen,
 * falling back when that sink is not offered. Both methods read the list from the manager again on
 * every call, so the result follows the current devices.
 */
package com.iflytek.ising.tmallplugin;

import com.cmcc.karaoke.plugin.ISinkSetting;
import com.yunos.tv.karaoke.ReverbControlNative;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//输出设备设定,int对应了KaraokeController中的sink的值。
 public class TmallSinkSettings implements ISinkSetting {

@Override
public Map<String, Integer> getAvailableSinks() {
        // Returns null without a controller. Only the HDMI, AV and auto sinks get labels; others
        // are left out, so the map may be empty. HashMap keeps no order.
        Map<String, Integer> avaliableSinksMap = new HashMap<String,Integer>();
        List<Integer> avaliableSinks = KaraokeControllerManager.getInstance().getAvalibleSinkType();
        if(null == avaliableSinks){
            return null;
        }
        Iterator<Integer> itCategory = avaliableSinks.iterator();
        while(itCategory.hasNext()) {
            int sinkValue=itCategory.next().intValue();
            // Each known constant gets a fixed display label as its key; the value is the raw sink
            // number passed back to setSink.
            switch (sinkValue) {
                case ReverbControlNative.AUDIO_SINK_HDMI:
                    avaliableSinksMap.put("HDMI(电视输出)",sinkValue);
                    break;
                case ReverbControlNative.AUDIO_SINK_AV:
                    avaliableSinksMap.put("AV(音响输出)",sinkValue);
                    break;
                case ReverbControlNative.AUDIO_SINK_AV_HDMI_AUTO:
                    avaliableSinksMap.put("AUTO(自动选择)",sinkValue);
                    break;
                default:
                    break;
            }
        }
        return avaliableSinksMap;
    }

    /**
     * 设置输出设备
     * @param sink sink值
     */
    @Override
    public void setSink(int sink) {
        List<Integer> avaliableSinks;
        /**
         * 设置输出通道之前判断支持的列表中是否存在,如果存在设置指定的输出通道，如果不存在，那么设置支持列表中的首通道。
         */
        avaliableSinks = KaraokeControllerManager.getInstance().getAvalibleSinkType();
        // Without a controller the request is dropped.
        if(null == avaliableSinks){
            return;
        }
        // sink is boxed to Integer, so contains compares by value. Example: with list [2, 5], sink
        // 5 sets 5, sink 7 sets 2, and an empty list sets nothing.
        if(avaliableSinks.contains(sink)){
            KaraokeControllerManager.getInstance().setSink(sink);
        }else if(avaliableSinks.size() > 0){//支持的列表中不存在配置的输出通道
            KaraokeControllerManager.getInstance().setSink(avaliableSinks.get(0));
        }
        return;
    }
}
