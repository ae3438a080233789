/*
 * Constructor stores the two given strings unchanged in public fields that callers may reassign.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

/**
 * Plain holder of two strings.
 */
public class initdate {
        public String content;
        public String data;

        public initdate(String _content, String _data) {
            this.content = _content;
            this.data = _data;
        }
}
