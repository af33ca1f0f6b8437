/*
 * Shows three number pickers for hours, minutes and seconds. When the set button is tapped, it
 * returns their values to the caller as extras on a RESULT_OK intent and finishes.
 */
package com.zaldatix.depressioncuresounds.classes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.NumberPicker

import com.zaldatix.depressioncuresounds.R

/**
 * Picks the sleep timer's hours, minutes and seconds and hands them back to DepressionSounds as
 * HourTime, MinuteTime and SecondTime. Back leaves without a result.
 */
class TimePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_time_picker)

        // Hours run from 0 to 23 and minutes and seconds from 0 to 59, so the longest pick is
        // 23:59:59.
        val hours = picker(R.id.hourPicker, 23)
        val minutes = picker(R.id.minutePicker, 59)
        val seconds = picker(R.id.secondPicker, 59)

        findViewById<Button>(R.id.setTimerButton).setOnClickListener {

            val intent = Intent()
            intent.putExtra("HourTime", hours.value)
            intent.putExtra("MinuteTime", minutes.value)
            intent.putExtra("SecondTime", seconds.value)
            // All three values are sent even when they are all zero; the caller decides what a
            // zero time means.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun picker(id: Int, max: Int): NumberPicker {

        val picker = findViewById<NumberPicker>(id)
        picker.minValue = 0
        picker.maxValue = max
        return picker
    }
}
