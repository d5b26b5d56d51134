/*
 * Keeps a fixed list of eight message items in a LiveData for a fragment to observe. Nothing is
 * fetched, and the list appears only after init is called.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.home.entity.MeMessageItem

class MeItemFragmentViewModel : BaseViewModel() {

    /**
     * Stays null until init runs, so observers get no list before that call.
     */
    val dataList = MutableLiveData<List<MeMessageItem>>()


    /**
     * This uses setValue, so it must run on the main thread. Calling it again replaces the list
     * with a new, equal one and notifies observers again.
     */
    fun init(){
        dataList.value = createTestData()
    }

    /**
     * Each item takes four positional arguments. The first runs 0 to 7 and the second from "10000"
     * to "10007", in list order.
     */
    private fun createTestData(): List<MeMessageItem>{
        val data = ArrayList<MeMessageItem>()

        data.add(MeMessageItem(0, "10000", "啊啊啊啊啊啊啊啊", "https://img2.baidu.com/it/u=3856081735,319870465&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=890"))
        data.add(MeMessageItem(1, "10001", "今夜月色很美", ""))
        data.add(MeMessageItem(2, "10002", "阿萨德咖喱房间里看到撒", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201710%2F17%2F20171017171306_hdKr8.thumb.700_0.jpeg&refer=http%3A%2F%2Fb-ssl.duitang.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1692376721&t=d8725c8fbf469479758d69e7e4e7aaa7"))
        data.add(MeMessageItem(3, "10003", "求情缘求情缘求情缘求情缘", "https://img1.baidu.com/it/u=1270652376,1997643982&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=750"))
        data.add(MeMessageItem(4, "10004", "V我50听故事", "https://jx3.xoyo.com/uploadfile/2023/0519/20230519021353881.jpg"))
        data.add(MeMessageItem(5, "10005", "高薪征婚", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fc-ssl.duitang.com%2Fuploads%2Fitem%2F201910%2F08%2F20191008182647_nplmy.jpg&refer=http%3A%2F%2Fc-ssl.duitang.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1692461619&t=60edee712d96ee1d94d909dd28fcf7ec"))
        data.add(MeMessageItem(6, "10006", "一二三四五六七", "https://img2.baidu.com/it/u=1187069751,3652776094&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=889"))
        data.add(MeMessageItem(7, "10007", "七六五四三二一", "https://img1.baidu.com/it/u=542361103,2148892004&fm=253&fmt=auto&app=120&f=JPEG?w=800&h=1422"))

        return data

    }

}
