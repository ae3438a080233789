/*
 * Empty ViewModel: it holds no state and adds no behaviour.
 */
package com.example.hengtaishipindongzuofenxi.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
