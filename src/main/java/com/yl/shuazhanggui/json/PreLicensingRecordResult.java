package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the pre-authorization record list reply.
 */
public class PreLicensingRecordResult {
    private boolean is_success;
    private List<Items> items;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * One record (a freeze, a pay-out or a thaw); its fields are read only by the list adapter.
     */
    public static class Items {
        private String trace_num;
        private String trans_type;
        private String total_fee;
        private String trans_time;
        private String room_num;

        public String getTrace_num() {
            return trace_num;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getTrans_time() {
            return trans_time;
        }

        public String getRoom_num() {
            return room_num;
        }
    }
}
