/*
 * Hosts the knowledge base by inflating the container layout and adding CollectionFragment to it
 * on first creation only.
 */
package com.sydedex.knowledgebase

import android.app.AlertDialog
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.sydedex.R

class KnowledgeBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_knowledge_base
        )
        // Skipped when state is restored, because the fragment manager re-adds saved fragments
        // itself, and adding again would stack a second list.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, CollectionFragment(),
            CollectionFragment::class.java.name).commitAllowingStateLoss()

    }

    /**
     * Shows the knowledge-base dialog layout with 20 px side insets. The dialog cannot be
     * dismissed by touching outside it.
     */
    private fun showAlert() {
        val builder =
            AlertDialog.Builder(this).create()
        val view: View = layoutInflater.inflate(R.layout.dialog_knowledgebase, null)
        builder.setView(view, 20, 0, 20, 0)
        builder.setCanceledOnTouchOutside(false)

        builder.show()
    }
}
