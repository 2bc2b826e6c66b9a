/*
 * Maps a data collection tool to the name of its service.
 */
package app.datalayer

import fr.sytabex.appelles.core.model.DataCollectionTool

object ToolNameMapper : (DataCollectionTool) -> String {
    override fun invoke(tool: DataCollectionTool): String = tool.service.name
}
