package com.example.pretouch_futurista;

public final class R {
    private R() {
    }

    /** Drawable resource IDs. */
    public static final class drawable {
        public static int launch_background = 0x7F070068;

        private drawable() {
        }
    }

    /** XML resource file IDs. */
    public static final class xml {
        public static int arquivos_atualizacao = 0x7F100000;
        public static int dispositivos_usb = 0x7F100002;

        private xml() {
        }
    }

    /** Theme resource IDs. */
    public static final class style {
        public static int LaunchTheme = 0x7F0E00A3;
        public static int NormalTheme = 0x7F0E00A4;

        private style() {
        }
    }
    
    /** Launcher icon resource IDs. */
    public static final class mipmap {
        public static int ic_launcher = 0x7F0C0000;

        private mipmap() {
        }
    }

}
