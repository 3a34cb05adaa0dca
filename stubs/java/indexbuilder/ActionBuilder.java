// Stand-in for the app-indexing note builder (not served to this build).
package indexbuilder;

public final class ActionBuilder {
    private String name;
    private String description;
    private String url;

    private ActionBuilder() {
    }

    public static ActionBuilder newBuilder() {
        return new ActionBuilder();
    }

    public ActionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ActionBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Action build() {
        return new Action(name, description, url);
    }

    public static final class Action {
        private final String name;
        private final String description;
        private final String url;

        Action(String name, String description, String url) {
            this.name = name;
            this.description = description;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
