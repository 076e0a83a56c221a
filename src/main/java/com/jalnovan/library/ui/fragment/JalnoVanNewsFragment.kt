/*
 * Shows a paged news list for one category in a pull-to-refresh RecyclerView and opens a tapped
 * item's URL in a detail screen. initView sets up the refresh header, the adapter over the shared
 * mList, a bottom-of-list scroll listener and item clicks, and initData then loads the first page.
 * refresh() asks for page 1 again and replaces the list, while loadMore() asks for the next page
 * and appends it; both parse the response's "result" array through analysisJson. pageCurrent is
 * the shared page counter: refresh sets it to 1, and loadMore raises it, then lowers it again when
 * that page brings nothing.
 */
package com.jalnovan.library.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnovan.library.R
import com.jalnovan.library.api.ApiService
import com.jalnovan.library.api.Cons
import com.jalnovan.library.base.CBaseFragment
import com.jalnovan.library.entity.NewsEntity
import com.jalnovan.library.ui.activity.NewsDetailsActivity
import com.jalnovan.library.ui.adapter.NewsAdapter
import com.jalnovan.library.ui.view.RecyclerViewNoBugLinearLayoutManager
import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_jalnovan_news_list.*
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class JalnoVanNewsFragment : CBaseFragment() {

    /**
     * Category sent as the "category" request parameter; it comes from the "type" argument set by
     * newInstance.
     */
    private var type: String? = null
    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var mMaterialHeader: MaterialHeader? = null
    
    /**
     * Page size sent with every request as the string "15".
     */
    private val pageSize = 15;
    /**
     * Page number sent to the server, counting from 1; loadMore raises it before its request and
     * lowers it again if that page adds nothing.
     */
    private var pageCurrent = 1;
    private var adapter: NewsAdapter? = null
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows once setDatas is called.
     */
    private val mList: ArrayList<NewsEntity> = ArrayList()
    /**
     * Set while a loadMore request is in flight, so a second scroll to the bottom cannot start
     * another one.
     */
    private var isLoadingMore = false


    companion object {
        /**
         * Stores the category under the "type" key, which initView reads back from the arguments.
         */
        @JvmStatic
        fun newInstance(type: String): JalnoVanNewsFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment =
                JalnoVanNewsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jalnovan_news_list
    }


    override fun initView(view: View) {
        val arguments = arguments
        if (arguments != null) {
            type = arguments.getString("type")
        }

        // With no argument or an empty one, the fragment falls back to a fixed default category,
        // so type is never null when the requests use type!!.
        if (TextUtils.isEmpty(type)) {
            type = "头条"
        }

        // Needs the fragment's view to exist already; the refresh header in the layout must be a
        // MaterialHeader, or the cast on the next line throws.
        smartRefreshLayout = this.view!!.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout
        mMaterialHeader = smartRefreshLayout?.getRefreshHeader() as MaterialHeader;
        mMaterialHeader?.setProgressBackgroundColorSchemeResource(R.color.base_color_text_white)
        mMaterialHeader?.setColorSchemeResources(R.color.actionbar_color)
        mMaterialHeader?.setShowBezierWave(true)

        // Each pull-down gesture runs refresh(), which reloads page 1.
        smartRefreshLayout?.setOnRefreshListener { refresh() }

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(activity)
        adapter = NewsAdapter(activity, mList)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds the direction of the latest scroll step, so an idle state only counts as
            // reaching the end after a downward scroll.
            internal var isSlidingToLast = false
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    val lastVisibleItem = manager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = manager.itemCount

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == totalItemCount - 1 && isSlidingToLast) {
                        loadMore()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                isSlidingToLast = if (dy > 0) {
                    true
                } else {
                    false
                }
            }
        })
        adapter!!.setOnItemBtnClickListener(object :
            NewsAdapter.OnItemBtnClickListener {
            override fun onItemClick(
                position: Int,
                entity: NewsEntity
            ) {
                // The URL is passed unchanged as the "url" extra to NewsDetailsActivity.
                var url = entity.url

                Log.e("newsEntity", "newsEntity url==$url")
                val intent = Intent(activity, NewsDetailsActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
                // Needs the fragment to be attached; the activity plays the slide-in-from-right
                // transition for the new screen.
                activity!!.overridePendingTransition(
                    R.anim.slide_from_right,
                    R.anim.slide_to_left
                )
            }
        })
    }

    override fun initData() {
        // autoRefresh shows the header and its listener loads page 1; otherwise the request below
        // does. Both callbacks call finishRefresh, so it hides on success and on failure.
        if (smartRefreshLayout!!.autoRefresh()) return
        val params =
            HashMap<String, String>()
        // The three request methods build the same three parameters; only pageCurrent differs
        // between them.
        params["pageSize"] = "" + pageSize
        params["pageCurrent"] = "" + pageCurrent
        params["category"] = type!!
        val retrofit =
            Retrofit.Builder().baseUrl(Cons.OIL_URL_TEST).build()
        val apiService = retrofit.create(
            ApiService::class.java
        )
        apiService.getNewsInfo(params)?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Runs on the main thread as usual for Retrofit on Android, so UI calls such as
                // Toast are allowed here.
                smartRefreshLayout?.finishRefresh()
                var json: String? = null
                try {
                    val result = response.body()
                    if (result != null) {
                        json = result.string()
                        val jsonObject = JSONObject(json)
                        // A missing "success" key or a malformed body throws, and the catch below
                        // only prints the error, so no toast appears in that case.
                        val success = jsonObject.getBoolean("success")
                        if (success) {
                            val resArray =
                                JSONArray(jsonObject.getString("result"))
                            // An empty page leaves the list as it is.
                            if (resArray.length() > 0) {
                                analysisJson(resArray)
                            }
                        } else {
                            Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.e("getNewsInfo", "getNewsInfo==" + json)
            }

             override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                smartRefreshLayout?.finishRefresh()
                Log.e("onFailure", "onFailure==" + t.message)
            }
        })


    }

    @Throws(JSONException::class)
    private fun analysisJson(resArray: JSONArray) {
        val newsEntities: MutableList<NewsEntity> = ArrayList()
        Log.e("array size", "array size==" + resArray!!.length())
        for (i in 0 until resArray.length()) {
            val `object` = resArray.getString(i)
            val newsEntity =
                Gson().fromJson<NewsEntity>(
                    `object`,
                    NewsEntity::class.java
                )
            newsEntities.add(newsEntity)
        }
        // Items are appended, so refresh must clear mList first to avoid duplicates.
        mList!!.addAll(newsEntities)
        adapter!!.setDatas(mList)
    }

    fun refresh() {
        // The counter goes back to 1 before the request is sent, so a later loadMore asks for page
        // 2 even if this request fails.
        pageCurrent = 1
        // Keeps the header in its refreshing state, and loadMore checks that state to skip loading
        // while this request runs.
        smartRefreshLayout!!.autoRefresh()
        val params =
            HashMap<String, String>()
        params["pageSize"] = "" + pageSize
        params["pageCurrent"] = "" + pageCurrent
        params["category"] = type!!
        val retrofit =
            Retrofit.Builder().baseUrl(Cons.OIL_URL_TEST).build()
        val apiService = retrofit.create(
            ApiService::class.java
        )
        apiService.getNewsInfo(params)!!
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // The header is closed on success and on failure, which lets loadMore run
                    // again.
                    smartRefreshLayout?.finishRefresh()
                    var json: String? = null
                    try {
                        val result = response.body()
                        if (result != null) {
                            json = result.string()
                            val jsonObject = JSONObject(json)
                            val success = jsonObject.getBoolean("success")
                            if (success) {
                                val resArray =
                                    JSONArray(jsonObject.getString("result"))
                                if (resArray.length() > 0) {
                                    // The old items are dropped only when the new first page has
                                    // data; an empty or failed reply leaves the current list on
                                    // screen.
                                    mList!!.clear()
                                    adapter!!.setDatas(mList)
                                    analysisJson(resArray)

                                }
                            } else {
                                Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Log.e("getNewsInfo", "getNewsInfo==" + json)
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    smartRefreshLayout?.finishRefresh()
                    Log.e("onFailure", "onFailure==" + t.message)
                }
            })
    }

    fun loadMore() {
        // Skips the request if a page is already loading or a refresh is running, so only one
        // request changes pageCurrent at a time.
        if (isLoadingMore || smartRefreshLayout?.isRefreshing == true) return
        isLoadingMore = true
        pageCurrent++;
        // Remembers which page this request is for, so the callbacks can tell whether a refresh
        // has reset the counter in the meantime.
        val page = pageCurrent
        val params =
            HashMap<String, String>()
        params["pageSize"] = "" + pageSize
        params["pageCurrent"] = "" + pageCurrent
        params["category"] = type!!
        val retrofit =
            Retrofit.Builder().baseUrl(Cons.OIL_URL_TEST).build()
        val apiService = retrofit.create(
            ApiService::class.java
        )
        apiService.getNewsInfo(params)!!
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // The flag is cleared first, so the next scroll to the bottom can try again
                    // whatever the outcome.
                    isLoadingMore = false
                    var loaded = false
                    var json: String? = null
                    try {
                        val result = response.body()
                        if (result != null) {
                            json = result.string()
                            val jsonObject = JSONObject(json)
                            val success = jsonObject.getBoolean("success")
                            if (success) {
                                val resArray =
                                    JSONArray(jsonObject.getString("result"))
                                // If refresh has set pageCurrent back to 1 in the meantime, page
                                // no longer matches and these stale results are dropped instead of
                                // appended.
                                if (resArray.length() > 0 && page == pageCurrent) {
                                    analysisJson(resArray)
                                    loaded = true
                                }
                            } else {
                                Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(activity, "数据获取失败！", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Example: pageCurrent goes from 1 to 2 for this request, and the reply is
                    // empty, so it goes back to 1 and the same page is asked for on the next
                    // scroll. After a refresh the counter is left alone.
                    if (!loaded && page == pageCurrent) pageCurrent--
                    Log.e("getNewsInfo", "getNewsInfo==" + json)
                }

                override fun onFailure(
                    call: Call<ResponseBody?>,
                    t: Throwable
                ) {
                    isLoadingMore = false
                    // A network failure also lowers the counter, but only if no refresh has reset
                    // it since the request started.
                    if (page == pageCurrent) pageCurrent--
                    Log.e("onFailure", "onFailure==" + t.message)
                }
            })
    }
}
