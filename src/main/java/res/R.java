package res;

/** Resources of the app chooser's grid (AppChooseAdapter). */
public final class R {

    private R() {
    }

    public static final class id {
        public static int app_icon = com.oplus.obteRo.R.id.app_icon;
        public static int app_name = com.oplus.obteRo.R.id.app_name;
        public static int app_check = com.oplus.obteRo.R.id.app_check;

        private id() {
        }
    }

    public static final class layout {
        public static int item_app = com.oplus.obteRo.R.layout.item_app;
        public static int item_category_header = com.oplus.obteRo.R.layout.item_category_header;

        private layout() {
        }
    }

    public static final class plurals {
        public static int app_limit_message = com.oplus.obteRo.R.plurals.app_limit_message;

        private plurals() {
        }
    }
}
