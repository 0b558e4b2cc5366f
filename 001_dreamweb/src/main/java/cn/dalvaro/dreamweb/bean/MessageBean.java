/*
 * Carries an operation result as two strings, a type and a message. The no-argument constructor
 * leaves both null so frameworks can fill the bean through setters, while the two-argument form
 * sets both at once.
 */
package cn.dalvaro.dreamweb.bean;

/**
 * 操作结果消息：type为"success"表示成功，其他值（如"error"）表示失败
 */
public class MessageBean extends BaseBean {

    private static final long serialVersionUID = 4129571846360921275L;

    /**
     * 结果类型：success / error
     */
    private String type;

    /**
     * 提示信息
     */
    private String message;

    public MessageBean() {
    }

    public MessageBean(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
