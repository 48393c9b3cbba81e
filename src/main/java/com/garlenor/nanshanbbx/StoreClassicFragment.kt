package com.garlenor.nanshanbbx

import androidx.fragment.app.Fragment

/** 经典书城：MainActivity 声明但从不展示 */
class StoreClassicFragment : Fragment()
