package cn.evrilor.data.rx.apiBean;

/**
 * The server's envelope {code, info, data}; code 0 is success.
 */
public class ApiResponseBean<T> {
    private int code;
    private String info;
    private T data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
