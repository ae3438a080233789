package com.example.hengtaishipindongzuofenxi.ui.home;

/**
 * Plain holder of two strings. The constructor stores _name in content.
 */
public class initdate {
        public String content;
        public String data;

        public initdate(String _name, String _data) {
            this.content = _name;
            this.data = _data;
        }
}
