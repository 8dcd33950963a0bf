package cn.evrilor.data.rx.apiBean;

import java.util.List;

/**
 * The server's envelope of a list, {code, info, data: {list: [...]}}; code 0 is success.
 */
public class ApiResponseListBean<T> {
    private int code;
    private String info;
    private Page<T> data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public Page<T> getData() {
        return data;
    }

    public static class Page<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }
    }
}
