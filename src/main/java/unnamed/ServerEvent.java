/*
 * Carries one server event: a kind from ServerEventType, whose single value is PUSH, and a string
 * payload, both fixed at construction.
 */
package unnamed;

public class ServerEvent {

    public enum ServerEventType {
        PUSH
    }

    private final ServerEventType type;
    private final String data;
    private String message;

    public ServerEvent(ServerEventType type, String data) {
        this.type = type;
        this.data = data;
    }

    public ServerEventType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
