/*
 * Lets the user choose one value in each of five filter groups inside a bottom sheet and reports
 * the result to the host. The host creates it through newInstance, whose Bundle arguments seed the
 * five selection fields in onViewCreated, and it reads filterMap and the two callbacks. Each group
 * is a ChipGroup rebuilt by populateChipGroup, whose click handler writes the chosen item, or
 * null, back into the matching field. Choosing a region clears the server and rebuilds the server
 * chips, and choosing a sect clears the body type and rebuilds the body-type chips, so those chips
 * follow the current parent choice. Applying passes a login check first, then reports how many
 * groups hold a value.
 */
package com.veltatia.home.page

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.veltatia.core.model.Faction
import com.veltatia.core.model.GameRegion
import com.veltatia.database.SessionManager
import com.veltatia.home.databinding.DialogFilterBottomSheetBinding

class FilterBottomSheetDialog : BottomSheetDialogFragment() {

    private var _binding: DialogFilterBottomSheetBinding? = null
    /**
     * Non-null view binding, valid only between onCreateView and onDestroyView; reading it outside
     * that window throws.
     */
    private val binding get() = _binding!!

    private var selectedRegion: String? = null
    private var selectedServer: String? = null
    private var selectedSect: String? = null
    private var selectedBodyType: String? = null
    private var selectedPlayStyle: String? = null

    /**
     * Receives the count of non-null selections on apply; the values themselves are read from
     * filterMap.
     */
    var onFilterApplied: ((filterCount: Int) -> Unit)? = null
    var onFiltersCleared: (() -> Unit)? = null

    /**
     * Rebuilt on every read from the current fields, with null for unset groups; its keys differ
     * from the argument keys, so sect is published as faction and playStyle as gameplay.
     */
    val filterMap: Map<String, String?>
        get() = mapOf(
            "faction" to selectedSect,
            "region" to selectedRegion,
            "server" to selectedServer,
            "bodyType" to selectedBodyType,
            "gameplay" to selectedPlayStyle
        )

    companion object {
        fun newInstance(
            region: String? = null, server: String? = null,
            sect: String? = null, bodyType: String? = null,
            playStyle: String? = null
        ): FilterBottomSheetDialog {
            // Null values are stored too, so getString later returns null for each group the
            // caller left unset.
            return FilterBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_REGION, region)
                    putString(ARG_SERVER, server)
                    putString(ARG_SECT, sect)
                    putString(ARG_BODY_TYPE, bodyType)
                    putString(ARG_PLAY_STYLE, playStyle)
                }
            }
        }
        private const val ARG_REGION = "region"
        private const val ARG_SERVER = "server"
        private const val ARG_SECT = "sect"
        private const val ARG_BODY_TYPE = "bodyType"
        private const val ARG_PLAY_STYLE = "playStyle"
    }

    // 数据
    private val regions = GameRegion.getAllRegionDisplayNames()
    /**
     * Server lists are looked up once per region display name when the fragment is constructed, so
     * refreshServerChips needs only a map lookup.
     */
    private val serversByRegion = regions.associateWith { GameRegion.getServersByRegion(it) }
    private val sects = Faction.values().map { it.displayName }
    private val defaultBodyTypes = listOf("成男", "成女", "萝莉", "正太")
    /**
     * A sect listed here limits the body-type chips to its two entries; any other sect, or no
     * sect, shows defaultBodyTypes.
     */
    private val specialBodyTypes = mapOf("七秀" to listOf("成女", "萝莉"), "少林" to listOf("成男", "正太"))
    private val playStyles = listOf("PVP", "PVE", "PVX")

    // 颜色
    private val colorPrimary by lazy { Color.parseColor("#FF6B8A") }
    private val colorSelectedBg by lazy { Color.parseColor("#FFF0E8") }
    private val colorUnselectedBg by lazy { Color.parseColor("#F5F0EB") }
    private val colorTextNormal by lazy { Color.parseColor("#1C1C1E") }
    /**
     * The empty state array is the fallback and must stay last, since the first matching state set
     * wins.
     */
    private val chipBgColorState by lazy {
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(colorSelectedBg, colorUnselectedBg)
        )
    }
    private val chipTextColorState by lazy {
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(colorPrimary, colorTextNormal)
        )
    }
    /**
     * Unchecked chips get a transparent stroke, so only the checked chip shows an outline.
     */
    private val chipStrokeColorState by lazy {
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(colorPrimary, Color.TRANSPARENT)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = DialogFilterBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on each view creation, so a recreated view goes back to the values passed to
        // newInstance.
        arguments?.let { args ->
            selectedRegion = args.getString(ARG_REGION)
            selectedServer = args.getString(ARG_SERVER)
            selectedSect = args.getString(ARG_SECT)
            selectedBodyType = args.getString(ARG_BODY_TYPE)
            selectedPlayStyle = args.getString(ARG_PLAY_STYLE)
        }

        // initChipGroups runs last, after the fields are restored, because each chip's checked
        // state is read from them.
        setupBottomSheet()
        setupClickListeners()
        initChipGroups()
    }

    /**
     * 显示时将 BottomSheet 直接展开（STATE_EXPANDED），并跳过折叠状态
     */
    private fun setupBottomSheet() {
        dialog?.setOnShowListener {
            val bottomSheet = dialog?.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            ) ?: return@setOnShowListener
            // Expanded with skipCollapsed means a downward drag hides the sheet instead of
            // stopping at a peek height.
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            // 移除 bottomSheet 自身背景
            bottomSheet.setBackgroundResource(android.R.color.transparent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after its view is destroyed.
        _binding = null
    }

    private fun setupClickListeners() {
        binding.closeButton.setOnClickListener { dismiss() }
        binding.clearButton.setOnClickListener { clearFilters() }
        binding.applyButton.setOnClickListener { applyFilters() }
    }

    /**
     * 初始化所有分组的标签
     */
    private fun initChipGroups() {
        // Region 分组
        populateChipGroup(binding.regionTagContainer, regions, selectedRegion) { item ->
            selectedRegion = item
            // A server chosen under the old region may not be listed under the new one, so it is
            // dropped before the rebuild.
            selectedServer = null
            refreshServerChips()
        }

        // Builds the first server chips from whatever region the arguments set.
        refreshServerChips()

        // 职业分组 → 联动体型
        populateChipGroup(binding.sectTagContainer, sects, selectedSect) { item ->
            selectedSect = item
            // The old body type may not be offered for the new sect, so it is cleared before the
            // rebuild.
            selectedBodyType = null
            refreshBodyTypeChips()
        }

        refreshBodyTypeChips()

        // 玩法分组
        populateChipGroup(binding.playStyleTagContainer, playStyles, selectedPlayStyle) { item ->
            selectedPlayStyle = item
        }
    }

    /** 刷新服务器标签 */
    private fun refreshServerChips() {
        // With no region, or one missing from the map, the list under the fixed fallback key is
        // shown; if that key is missing too, the group is empty.
        val servers = serversByRegion[selectedRegion] ?: serversByRegion["电信区"] ?: emptyList()
        populateChipGroup(binding.serverTagContainer, servers, selectedServer) { item ->
            selectedServer = item
        }
    }

    /** 刷新体型标签（联动职业） */
    private fun refreshBodyTypeChips() {
        // A sect found in specialBodyTypes yields its two entries; a null sect skips the lookup
        // and yields all four defaults.
        val bodyTypes = selectedSect?.let { specialBodyTypes[it] } ?: defaultBodyTypes
        populateChipGroup(binding.bodyTypeTagContainer, bodyTypes, selectedBodyType) { item ->
            selectedBodyType = item
        }
    }

    /**
     * 清空并重新填充一组 Chip
     */
    private fun populateChipGroup(
        chipGroup: com.google.android.material.chip.ChipGroup,
        items: List<String>,
        selectedItem: String?,
        onSelected: (String?) -> Unit
    ) {
        // Clearing first makes repeated calls on region change, sect change or clear replace the
        // chips instead of appending to them.
        chipGroup.removeAllViews()

        for (item in items) {
            val chip = createChip(item, isSelected = item == selectedItem)
            // A checkable chip toggles before its click listener runs, so isChecked is already the
            // new state: checking reports the item, unchecking reports null and empties the group.
            chip.setOnClickListener {
                if (chip.isChecked) {
                    onSelected(item)
                } else {
                    onSelected(null)
                }
            }
            chipGroup.addView(chip)
        }
    }

    /**
     * 创建统一风格的 Chip
     */
    private fun createChip(text: String, isSelected: Boolean): Chip {
        // requireContext throws if the fragment is detached; chips are only built while the view
        // exists.
        return Chip(requireContext()).apply {
            this.text = text
            isCheckable = true
            this.isChecked = isSelected
            isCheckedIconVisible = false
            isChipIconVisible = false

            chipBackgroundColor = chipBgColorState
            setTextColor(chipTextColorState)

            chipStrokeColor = chipStrokeColorState
            chipStrokeWidth = dpToPx(1).toFloat()
            chipCornerRadius = dpToPx(8).toFloat()

            // 统一尺寸
            chipMinHeight = dpToPx(36).toFloat()
            // A plain float here is read as sp.
            textSize = 14f
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates rather than rounds: at density 2.625, 1dp gives 2px and 36dp gives 94px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun clearFilters() {
        selectedRegion = null
        selectedServer = null
        selectedSect = null
        selectedBodyType = null
        selectedPlayStyle = null

        // 重置 UI
        initChipGroups()

        // Fires after the chips are rebuilt, and the sheet stays open, unlike apply.
        onFiltersCleared?.invoke()
    }

    private fun applyFilters() {
        // When the check returns false, the sheet closes without calling onFilterApplied.
        if (!SessionManager.checkLoginAndPrompt()) {
            dismiss()
            return
        }

        // For example, region and sect set with the other three null gives 2.
        val activeCount = listOfNotNull(
            selectedRegion, selectedServer, selectedSect, selectedBodyType, selectedPlayStyle
        ).size
        onFilterApplied?.invoke(activeCount)
        dismiss()
    }
}
